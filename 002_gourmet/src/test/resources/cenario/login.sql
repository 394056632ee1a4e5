-- J03: CAIXA may open the app but none of its entries; SEMMODULO may not open it; SEMFUNC has no employee.
INSERT INTO sys_usuario (_id, nome, senha, codigo_acesso, fk_funcionario) VALUES (2, 'CAIXA', '1', NULL, 2), (3, 'SEMMODULO', '1', NULL, 3), (4, 'SEMFUNC', '1', NULL, NULL);
INSERT INTO sys_usuario_modulo (fk_usuario, fk_modulo) VALUES (2, 1), (4, 1);
